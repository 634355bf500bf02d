// Stand-in for the data model's entity of table T_LECTIVO.
package pt.bratevex.alratro.model.data.cse;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_LECTIVO")
public class TableLectivo extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}

		public TablePeriodolectivo.Relations tablePeriodolectivos() {
			return new TablePeriodolectivo.Relations(buildPath("tablePeriodolectivos"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_LECTIVO", nullable = false)
	private String codeLectivo;

	@OneToMany(mappedBy = "tableLectivo")
	private Set<TablePeriodolectivo> tablePeriodolectivos = new HashSet<TablePeriodolectivo>();

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public Set<TablePeriodolectivo> getTablePeriodolectivos() {
		return tablePeriodolectivos;
	}

	public void setTablePeriodolectivos(Set<TablePeriodolectivo> tablePeriodolectivos) {
		this.tablePeriodolectivos = tablePeriodolectivos;
	}
}
