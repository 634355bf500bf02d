// Stand-in for the data model's entity of table T_MOEDAS.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_MOEDAS")
public class TableMoedas extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEMOEDA() {
			return buildPath("codeMoeda");
		}

		public String DESCSIGLA() {
			return buildPath("descSigla");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_MOEDA", nullable = false)
	private Long codeMoeda;

	@Column(name = "DS_SIGLA")
	private String descSigla;

	public Long getCodeMoeda() {
		return codeMoeda;
	}

	public void setCodeMoeda(Long codeMoeda) {
		this.codeMoeda = codeMoeda;
	}

	public String getDescSigla() {
		return descSigla;
	}

	public void setDescSigla(String descSigla) {
		this.descSigla = descSigla;
	}
}
