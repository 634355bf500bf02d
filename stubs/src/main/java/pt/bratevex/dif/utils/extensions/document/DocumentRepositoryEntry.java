// Stand-in for the framework's document of the repository.
package pt.bratevex.dif.utils.extensions.document;

public class DocumentRepositoryEntry {
}
