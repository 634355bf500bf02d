// Stand-in for the framework's entity base: bean attributes plus the FK() path nodes of the generated model.
package pt.bratevex.dif.model.utils;

public abstract class AbstractBeanRelationsAttributes extends AbstractBeanAttributesFromPOJO {

	/** A node of an entity's FK() path: its toString() is the dotted property path from the root entity. */
	public static class AbstractRelations {

		protected final String path;

		public AbstractRelations(String path) {
			this.path = path;
		}

		protected String buildPath(String attribute) {
			return path == null || path.isEmpty() ? attribute : path + "." + attribute;
		}

		@Override
		public String toString() {
			return path;
		}
	}
}
