// Stand-in for the data model's entity of table T_ENT_AMBITO.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_ENT_AMBITO")
public class TableEntAmbito extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public TableEntAmbitoId.Relations id() {
			return new TableEntAmbitoId.Relations(buildPath("id"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<TableEntAmbito> getDataSetInstance() {
		return new HibernateDataSet<TableEntAmbito>(TableEntAmbito.class);
	}

	@EmbeddedId
	private TableEntAmbitoId id;

	public TableEntAmbitoId getId() {
		return id;
	}

	public void setId(TableEntAmbitoId id) {
		this.id = id;
	}
}
