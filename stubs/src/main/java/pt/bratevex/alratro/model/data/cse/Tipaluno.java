// Stand-in for the data model's entity of table TIPALUNO.
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "TIPALUNO")
public class Tipaluno extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public TipalunoId.Relations id() {
			return new TipalunoId.Relations(buildPath("id"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private TipalunoId id;

	public TipalunoId getId() {
		return id;
	}

	public void setId(TipalunoId id) {
		this.id = id;
	}
}
