// Stand-in for the module rules' CXA configuration.
package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("CXA")
@ConfigSectionID("General")
public class CXAConfiguration {

	private Boolean multiInstituicaoFinanceiraAtivo;

	private Boolean migrateParamsMultiInstituicPagOnline;

	private Boolean pagamentosOnlineAtivo;

	private String comportamentoPagamentosOnlineEmCurso;

	private String avisoPropinasAVencerDiasAntecedencia;

	private String detalhePlanoPagamentoPDFTemplatePath;

	private Boolean disponibilizarFatura;

	private Boolean disponibilizarNotaCredito;

	private Boolean disponibilizarNotaReembolso;

	private Boolean disponibilizarRecibo;

	private Boolean disponibilizarReciboNotaCredito;

	private Boolean mostraDadosInstituicaoFinanceiraPagamentosOnline;

	private Boolean permiteGerarRefMBParaItensQueJaTenham;

	@ConfigIgnore
	public static CXAConfiguration getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(CXAConfiguration.class, null);
	}

	@ConfigDefault("false")
	public Boolean getMultiInstituicaoFinanceiraAtivo() {
		return multiInstituicaoFinanceiraAtivo;
	}

	public void setMultiInstituicaoFinanceiraAtivo(Boolean multiInstituicaoFinanceiraAtivo) {
		this.multiInstituicaoFinanceiraAtivo = multiInstituicaoFinanceiraAtivo;
	}

	public Boolean getMigrateParamsMultiInstituicPagOnline() {
		return migrateParamsMultiInstituicPagOnline;
	}

	public void setMigrateParamsMultiInstituicPagOnline(Boolean migrateParamsMultiInstituicPagOnline) {
		this.migrateParamsMultiInstituicPagOnline = migrateParamsMultiInstituicPagOnline;
	}

	public Boolean getPagamentosOnlineAtivo() {
		return pagamentosOnlineAtivo;
	}

	public void setPagamentosOnlineAtivo(Boolean pagamentosOnlineAtivo) {
		this.pagamentosOnlineAtivo = pagamentosOnlineAtivo;
	}

	public String getComportamentoPagamentosOnlineEmCurso() {
		return comportamentoPagamentosOnlineEmCurso;
	}

	public void setComportamentoPagamentosOnlineEmCurso(String comportamentoPagamentosOnlineEmCurso) {
		this.comportamentoPagamentosOnlineEmCurso = comportamentoPagamentosOnlineEmCurso;
	}

	public String getAvisoPropinasAVencerDiasAntecedencia() {
		return avisoPropinasAVencerDiasAntecedencia;
	}

	public void setAvisoPropinasAVencerDiasAntecedencia(String avisoPropinasAVencerDiasAntecedencia) {
		this.avisoPropinasAVencerDiasAntecedencia = avisoPropinasAVencerDiasAntecedencia;
	}

	@ConfigDefault("reports/DetalhePlanoPagamento.jrxml")
	public String getDetalhePlanoPagamentoPDFTemplatePath() {
		return detalhePlanoPagamentoPDFTemplatePath;
	}

	public void setDetalhePlanoPagamentoPDFTemplatePath(String detalhePlanoPagamentoPDFTemplatePath) {
		this.detalhePlanoPagamentoPDFTemplatePath = detalhePlanoPagamentoPDFTemplatePath;
	}

	@ConfigDefault("true")
	public Boolean getDisponibilizarFatura() {
		return disponibilizarFatura;
	}

	public void setDisponibilizarFatura(Boolean disponibilizarFatura) {
		this.disponibilizarFatura = disponibilizarFatura;
	}

	@ConfigDefault("true")
	public Boolean getDisponibilizarNotaCredito() {
		return disponibilizarNotaCredito;
	}

	public void setDisponibilizarNotaCredito(Boolean disponibilizarNotaCredito) {
		this.disponibilizarNotaCredito = disponibilizarNotaCredito;
	}

	@ConfigDefault("true")
	public Boolean getDisponibilizarNotaReembolso() {
		return disponibilizarNotaReembolso;
	}

	public void setDisponibilizarNotaReembolso(Boolean disponibilizarNotaReembolso) {
		this.disponibilizarNotaReembolso = disponibilizarNotaReembolso;
	}

	@ConfigDefault("true")
	public Boolean getDisponibilizarRecibo() {
		return disponibilizarRecibo;
	}

	public void setDisponibilizarRecibo(Boolean disponibilizarRecibo) {
		this.disponibilizarRecibo = disponibilizarRecibo;
	}

	@ConfigDefault("true")
	public Boolean getDisponibilizarReciboNotaCredito() {
		return disponibilizarReciboNotaCredito;
	}

	public void setDisponibilizarReciboNotaCredito(Boolean disponibilizarReciboNotaCredito) {
		this.disponibilizarReciboNotaCredito = disponibilizarReciboNotaCredito;
	}

	@ConfigDefault("false")
	public Boolean getMostraDadosInstituicaoFinanceiraPagamentosOnline() {
		return mostraDadosInstituicaoFinanceiraPagamentosOnline;
	}

	public void setMostraDadosInstituicaoFinanceiraPagamentosOnline(Boolean mostraDadosInstituicaoFinanceiraPagamentosOnline) {
		this.mostraDadosInstituicaoFinanceiraPagamentosOnline = mostraDadosInstituicaoFinanceiraPagamentosOnline;
	}

	@ConfigDefault("false")
	public Boolean getPermiteGerarRefMBParaItensQueJaTenham() {
		return permiteGerarRefMBParaItensQueJaTenham;
	}

	public void setPermiteGerarRefMBParaItensQueJaTenham(Boolean permiteGerarRefMBParaItensQueJaTenham) {
		this.permiteGerarRefMBParaItensQueJaTenham = permiteGerarRefMBParaItensQueJaTenham;
	}
}
