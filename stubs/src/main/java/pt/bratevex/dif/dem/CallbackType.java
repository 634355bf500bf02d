// Stand-in for the framework's stage callback kinds.
package pt.bratevex.dif.dem;

public enum CallbackType {
	OFF, SAVE_PARAMETERS
}
