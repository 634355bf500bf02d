// Stand-in for the framework's view object a wizard step may return (null: the stage's own view).
package pt.bratevex.dif.dem.objects;

public class ViewObject {
}
