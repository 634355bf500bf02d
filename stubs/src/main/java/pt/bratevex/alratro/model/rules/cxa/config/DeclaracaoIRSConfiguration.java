// Stand-in for the module rules' configuration of the IRS declarations (mail sent with a published declaration).
package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("CXA")
@ConfigSectionID("DeclaracaoIRS")
public class DeclaracaoIRSConfiguration {

	private Boolean enviarMailComDeclaracao;

	private String mailSubject;

	private String mailBody;

	@ConfigIgnore
	public static DeclaracaoIRSConfiguration getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(DeclaracaoIRSConfiguration.class, null);
	}

	@ConfigDefault("false")
	public Boolean getEnviarMailComDeclaracao() {
		return enviarMailComDeclaracao;
	}

	public void setEnviarMailComDeclaracao(Boolean enviarMailComDeclaracao) {
		this.enviarMailComDeclaracao = enviarMailComDeclaracao;
	}

	@ConfigDefault("Declaração para efeitos de IRS de {anoCivil}")
	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	@ConfigDefault("<p>A declaração dos valores pagos em {anoCivil}, para efeitos de IRS, está disponível em <a href=\"{documentUrl}\">{documentUrl}</a>.</p>")
	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}
}
