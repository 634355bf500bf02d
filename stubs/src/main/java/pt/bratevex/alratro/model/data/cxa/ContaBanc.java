// Stand-in for the data model's entity of table CONTA_BANC.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CONTA_BANC")
public class ContaBanc extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODECONTABANC() {
			return buildPath("codeContaBanc");
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_CONTA_BANC", nullable = false)
	private Long codeContaBanc;

	@Column(name = "DESCRICAO")
	private String descricao;

	public Long getCodeContaBanc() {
		return codeContaBanc;
	}

	public void setCodeContaBanc(Long codeContaBanc) {
		this.codeContaBanc = codeContaBanc;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
