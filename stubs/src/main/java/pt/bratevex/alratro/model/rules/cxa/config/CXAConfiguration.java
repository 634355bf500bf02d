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
}
