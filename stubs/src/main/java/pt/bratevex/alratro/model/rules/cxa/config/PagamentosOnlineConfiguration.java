// Stand-in for the module rules' online payments configuration, general or per institution.
package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("CXA")
@ConfigSectionID("ALRATRO/CXAnet/Pagamentos")
public class PagamentosOnlineConfiguration {

	private Boolean tipoPagamentoREDUNICREActiva;

	private Boolean tipoPagamentoReferenciasMultiBancoActiva;

	private Boolean tipoPagamentoTPAVirtualActiva;

	private Boolean tipoPagamentoPayPalActiva;

	private Boolean tipoPagamentoMBWAYActiva;

	private Boolean tipoPagamentoSIBSOPPActiva;

	private Double valorMaximoPagamentoMBWAY;

	private Double valorMaximoPagamentoPayPal;

	private Double valorMaximoPagamentoREDUNICRE;

	private Double valorMaximoPagamentoReferenciasMultiBanco;

	private Double valorMaximoPagamentoSIBSOPP;

	private Double valorMaximoPagamentoTPAVirtual;

	private Double valorMinimoPagamentoMBWAY;

	private Double valorMinimoPagamentoPayPal;

	private Double valorMinimoPagamentoREDUNICRE;

	private Double valorMinimoPagamentoReferenciasMultiBanco;

	private Double valorMinimoPagamentoSIBSOPP;

	private Double valorMinimoPagamentoTPAVirtual;

	private Double valorTaxaAdicionalMBWAY;

	private Double valorTaxaAdicionalPayPal;

	private Double valorTaxaAdicionalREDUNICRE;

	private Double valorTaxaAdicionalSIBSOPP;

	private Double valorTaxaAdicionalTPAVirtual;

	private String intermediarioSIBSOPP;

	private String tiposAlunoPaypal;

	@ConfigIgnore
	public static PagamentosOnlineConfiguration getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(PagamentosOnlineConfiguration.class, idInstituicaoFinanceira);
	}

	@ConfigDefault("false")
	public Boolean getTipoPagamentoREDUNICREActiva() {
		return tipoPagamentoREDUNICREActiva;
	}

	public void setTipoPagamentoREDUNICREActiva(Boolean tipoPagamentoREDUNICREActiva) {
		this.tipoPagamentoREDUNICREActiva = tipoPagamentoREDUNICREActiva;
	}

	@ConfigDefault("false")
	public Boolean getTipoPagamentoReferenciasMultiBancoActiva() {
		return tipoPagamentoReferenciasMultiBancoActiva;
	}

	public void setTipoPagamentoReferenciasMultiBancoActiva(Boolean tipoPagamentoReferenciasMultiBancoActiva) {
		this.tipoPagamentoReferenciasMultiBancoActiva = tipoPagamentoReferenciasMultiBancoActiva;
	}

	@ConfigDefault("false")
	public Boolean getTipoPagamentoTPAVirtualActiva() {
		return tipoPagamentoTPAVirtualActiva;
	}

	public void setTipoPagamentoTPAVirtualActiva(Boolean tipoPagamentoTPAVirtualActiva) {
		this.tipoPagamentoTPAVirtualActiva = tipoPagamentoTPAVirtualActiva;
	}

	@ConfigDefault("false")
	public Boolean getTipoPagamentoPayPalActiva() {
		return tipoPagamentoPayPalActiva;
	}

	public void setTipoPagamentoPayPalActiva(Boolean tipoPagamentoPayPalActiva) {
		this.tipoPagamentoPayPalActiva = tipoPagamentoPayPalActiva;
	}

	@ConfigDefault("false")
	public Boolean getTipoPagamentoMBWAYActiva() {
		return tipoPagamentoMBWAYActiva;
	}

	public void setTipoPagamentoMBWAYActiva(Boolean tipoPagamentoMBWAYActiva) {
		this.tipoPagamentoMBWAYActiva = tipoPagamentoMBWAYActiva;
	}

	@ConfigDefault("false")
	public Boolean getTipoPagamentoSIBSOPPActiva() {
		return tipoPagamentoSIBSOPPActiva;
	}

	public void setTipoPagamentoSIBSOPPActiva(Boolean tipoPagamentoSIBSOPPActiva) {
		this.tipoPagamentoSIBSOPPActiva = tipoPagamentoSIBSOPPActiva;
	}

	public Double getValorMaximoPagamentoMBWAY() {
		return valorMaximoPagamentoMBWAY;
	}

	public void setValorMaximoPagamentoMBWAY(Double valorMaximoPagamentoMBWAY) {
		this.valorMaximoPagamentoMBWAY = valorMaximoPagamentoMBWAY;
	}

	public Double getValorMaximoPagamentoPayPal() {
		return valorMaximoPagamentoPayPal;
	}

	public void setValorMaximoPagamentoPayPal(Double valorMaximoPagamentoPayPal) {
		this.valorMaximoPagamentoPayPal = valorMaximoPagamentoPayPal;
	}

	public Double getValorMaximoPagamentoREDUNICRE() {
		return valorMaximoPagamentoREDUNICRE;
	}

	public void setValorMaximoPagamentoREDUNICRE(Double valorMaximoPagamentoREDUNICRE) {
		this.valorMaximoPagamentoREDUNICRE = valorMaximoPagamentoREDUNICRE;
	}

	public Double getValorMaximoPagamentoReferenciasMultiBanco() {
		return valorMaximoPagamentoReferenciasMultiBanco;
	}

	public void setValorMaximoPagamentoReferenciasMultiBanco(Double valorMaximoPagamentoReferenciasMultiBanco) {
		this.valorMaximoPagamentoReferenciasMultiBanco = valorMaximoPagamentoReferenciasMultiBanco;
	}

	public Double getValorMaximoPagamentoSIBSOPP() {
		return valorMaximoPagamentoSIBSOPP;
	}

	public void setValorMaximoPagamentoSIBSOPP(Double valorMaximoPagamentoSIBSOPP) {
		this.valorMaximoPagamentoSIBSOPP = valorMaximoPagamentoSIBSOPP;
	}

	public Double getValorMaximoPagamentoTPAVirtual() {
		return valorMaximoPagamentoTPAVirtual;
	}

	public void setValorMaximoPagamentoTPAVirtual(Double valorMaximoPagamentoTPAVirtual) {
		this.valorMaximoPagamentoTPAVirtual = valorMaximoPagamentoTPAVirtual;
	}

	public Double getValorMinimoPagamentoMBWAY() {
		return valorMinimoPagamentoMBWAY;
	}

	public void setValorMinimoPagamentoMBWAY(Double valorMinimoPagamentoMBWAY) {
		this.valorMinimoPagamentoMBWAY = valorMinimoPagamentoMBWAY;
	}

	public Double getValorMinimoPagamentoPayPal() {
		return valorMinimoPagamentoPayPal;
	}

	public void setValorMinimoPagamentoPayPal(Double valorMinimoPagamentoPayPal) {
		this.valorMinimoPagamentoPayPal = valorMinimoPagamentoPayPal;
	}

	public Double getValorMinimoPagamentoREDUNICRE() {
		return valorMinimoPagamentoREDUNICRE;
	}

	public void setValorMinimoPagamentoREDUNICRE(Double valorMinimoPagamentoREDUNICRE) {
		this.valorMinimoPagamentoREDUNICRE = valorMinimoPagamentoREDUNICRE;
	}

	public Double getValorMinimoPagamentoReferenciasMultiBanco() {
		return valorMinimoPagamentoReferenciasMultiBanco;
	}

	public void setValorMinimoPagamentoReferenciasMultiBanco(Double valorMinimoPagamentoReferenciasMultiBanco) {
		this.valorMinimoPagamentoReferenciasMultiBanco = valorMinimoPagamentoReferenciasMultiBanco;
	}

	public Double getValorMinimoPagamentoSIBSOPP() {
		return valorMinimoPagamentoSIBSOPP;
	}

	public void setValorMinimoPagamentoSIBSOPP(Double valorMinimoPagamentoSIBSOPP) {
		this.valorMinimoPagamentoSIBSOPP = valorMinimoPagamentoSIBSOPP;
	}

	public Double getValorMinimoPagamentoTPAVirtual() {
		return valorMinimoPagamentoTPAVirtual;
	}

	public void setValorMinimoPagamentoTPAVirtual(Double valorMinimoPagamentoTPAVirtual) {
		this.valorMinimoPagamentoTPAVirtual = valorMinimoPagamentoTPAVirtual;
	}

	public Double getValorTaxaAdicionalMBWAY() {
		return valorTaxaAdicionalMBWAY;
	}

	public void setValorTaxaAdicionalMBWAY(Double valorTaxaAdicionalMBWAY) {
		this.valorTaxaAdicionalMBWAY = valorTaxaAdicionalMBWAY;
	}

	public Double getValorTaxaAdicionalPayPal() {
		return valorTaxaAdicionalPayPal;
	}

	public void setValorTaxaAdicionalPayPal(Double valorTaxaAdicionalPayPal) {
		this.valorTaxaAdicionalPayPal = valorTaxaAdicionalPayPal;
	}

	public Double getValorTaxaAdicionalREDUNICRE() {
		return valorTaxaAdicionalREDUNICRE;
	}

	public void setValorTaxaAdicionalREDUNICRE(Double valorTaxaAdicionalREDUNICRE) {
		this.valorTaxaAdicionalREDUNICRE = valorTaxaAdicionalREDUNICRE;
	}

	public Double getValorTaxaAdicionalSIBSOPP() {
		return valorTaxaAdicionalSIBSOPP;
	}

	public void setValorTaxaAdicionalSIBSOPP(Double valorTaxaAdicionalSIBSOPP) {
		this.valorTaxaAdicionalSIBSOPP = valorTaxaAdicionalSIBSOPP;
	}

	public Double getValorTaxaAdicionalTPAVirtual() {
		return valorTaxaAdicionalTPAVirtual;
	}

	public void setValorTaxaAdicionalTPAVirtual(Double valorTaxaAdicionalTPAVirtual) {
		this.valorTaxaAdicionalTPAVirtual = valorTaxaAdicionalTPAVirtual;
	}

	@ConfigDefault("N")
	public String getIntermediarioSIBSOPP() {
		return intermediarioSIBSOPP;
	}

	public void setIntermediarioSIBSOPP(String intermediarioSIBSOPP) {
		this.intermediarioSIBSOPP = intermediarioSIBSOPP;
	}

	public String getTiposAlunoPaypal() {
		return tiposAlunoPaypal;
	}

	public void setTiposAlunoPaypal(String tiposAlunoPaypal) {
		this.tiposAlunoPaypal = tiposAlunoPaypal;
	}

	private Boolean taxaAdicionalPercentualMBWAY;

	/** The additional fee of MBWAY is a percentage of the amount (else a fixed value). */
	@ConfigDefault("false")
	public Boolean getTaxaAdicionalPercentualMBWAY() {
		return taxaAdicionalPercentualMBWAY;
	}

	public void setTaxaAdicionalPercentualMBWAY(Boolean taxaAdicionalPercentualMBWAY) {
		this.taxaAdicionalPercentualMBWAY = taxaAdicionalPercentualMBWAY;
	}

	private Boolean taxaAdicionalPercentualPayPal;

	/** The additional fee of PayPal is a percentage of the amount (else a fixed value). */
	@ConfigDefault("false")
	public Boolean getTaxaAdicionalPercentualPayPal() {
		return taxaAdicionalPercentualPayPal;
	}

	public void setTaxaAdicionalPercentualPayPal(Boolean taxaAdicionalPercentualPayPal) {
		this.taxaAdicionalPercentualPayPal = taxaAdicionalPercentualPayPal;
	}

	private Boolean taxaAdicionalPercentualREDUNICRE;

	/** The additional fee of REDUNICRE is a percentage of the amount (else a fixed value). */
	@ConfigDefault("false")
	public Boolean getTaxaAdicionalPercentualREDUNICRE() {
		return taxaAdicionalPercentualREDUNICRE;
	}

	public void setTaxaAdicionalPercentualREDUNICRE(Boolean taxaAdicionalPercentualREDUNICRE) {
		this.taxaAdicionalPercentualREDUNICRE = taxaAdicionalPercentualREDUNICRE;
	}

	private Boolean taxaAdicionalPercentualSIBSOPP;

	/** The additional fee of SIBSOPP is a percentage of the amount (else a fixed value). */
	@ConfigDefault("false")
	public Boolean getTaxaAdicionalPercentualSIBSOPP() {
		return taxaAdicionalPercentualSIBSOPP;
	}

	public void setTaxaAdicionalPercentualSIBSOPP(Boolean taxaAdicionalPercentualSIBSOPP) {
		this.taxaAdicionalPercentualSIBSOPP = taxaAdicionalPercentualSIBSOPP;
	}

	private Boolean taxaAdicionalPercentualTPAVirtual;

	/** The additional fee of TPAVirtual is a percentage of the amount (else a fixed value). */
	@ConfigDefault("false")
	public Boolean getTaxaAdicionalPercentualTPAVirtual() {
		return taxaAdicionalPercentualTPAVirtual;
	}

	public void setTaxaAdicionalPercentualTPAVirtual(Boolean taxaAdicionalPercentualTPAVirtual) {
		this.taxaAdicionalPercentualTPAVirtual = taxaAdicionalPercentualTPAVirtual;
	}
}
