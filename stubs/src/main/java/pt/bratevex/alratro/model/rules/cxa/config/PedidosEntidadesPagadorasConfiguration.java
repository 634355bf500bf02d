// Stand-in for the module rules' paying-entity requests configuration.
package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("CXA")
@ConfigSectionID("PedidosEntidadesPagadoras")
public class PedidosEntidadesPagadorasConfiguration {

	private Boolean permiteAssociacaoEntidadesPagadoras;

	@ConfigIgnore
	public static PedidosEntidadesPagadorasConfiguration getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(PedidosEntidadesPagadorasConfiguration.class, null);
	}

	@ConfigDefault("false")
	public Boolean getPermiteAssociacaoEntidadesPagadoras() {
		return permiteAssociacaoEntidadesPagadoras;
	}

	public void setPermiteAssociacaoEntidadesPagadoras(Boolean permiteAssociacaoEntidadesPagadoras) {
		this.permiteAssociacaoEntidadesPagadoras = permiteAssociacaoEntidadesPagadoras;
	}

	private String diasAntesDataInicioPeriodoLectivo;

	private String diasDepoisDataFimPeriodoLectivo;

	private Boolean obrigaAnexoDocumentoNoPedido;

	public String getDiasAntesDataInicioPeriodoLectivo() {
		return diasAntesDataInicioPeriodoLectivo;
	}

	public void setDiasAntesDataInicioPeriodoLectivo(String diasAntesDataInicioPeriodoLectivo) {
		this.diasAntesDataInicioPeriodoLectivo = diasAntesDataInicioPeriodoLectivo;
	}

	public String getDiasDepoisDataFimPeriodoLectivo() {
		return diasDepoisDataFimPeriodoLectivo;
	}

	public void setDiasDepoisDataFimPeriodoLectivo(String diasDepoisDataFimPeriodoLectivo) {
		this.diasDepoisDataFimPeriodoLectivo = diasDepoisDataFimPeriodoLectivo;
	}

	@ConfigDefault("false")
	public Boolean getObrigaAnexoDocumentoNoPedido() {
		return obrigaAnexoDocumentoNoPedido;
	}

	public void setObrigaAnexoDocumentoNoPedido(Boolean obrigaAnexoDocumentoNoPedido) {
		this.obrigaAnexoDocumentoNoPedido = obrigaAnexoDocumentoNoPedido;
	}
}
