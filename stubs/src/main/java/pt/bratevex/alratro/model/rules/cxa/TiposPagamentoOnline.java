// Stand-in for the module rules' online payment types.
package pt.bratevex.alratro.model.rules.cxa;

public enum TiposPagamentoOnline {
	REFERENCIAS_MB, REDUNICRE, TPA_VIRTUAL, PAYPAL, MBWAY, SIBSOPP
}
