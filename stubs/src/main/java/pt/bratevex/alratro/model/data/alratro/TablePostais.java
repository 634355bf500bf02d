// Stand-in for the data model's entity of table T_POSTAIS.
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_POSTAIS")
public class TablePostais extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public TablePostaisId.Relations id() {
			return new TablePostaisId.Relations(buildPath("id"));
		}

		public String DESCPOSTAL() {
			return buildPath("descPostal");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private TablePostaisId id;

	@Column(name = "DS_POSTAL")
	private String descPostal;

	public TablePostaisId getId() {
		return id;
	}

	public void setId(TablePostaisId id) {
		this.id = id;
	}

	public String getDescPostal() {
		return descPostal;
	}

	public void setDescPostal(String descPostal) {
		this.descPostal = descPostal;
	}
}
