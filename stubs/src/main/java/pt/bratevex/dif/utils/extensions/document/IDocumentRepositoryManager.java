// Stand-in for the framework's document repository.
package pt.bratevex.dif.utils.extensions.document;

public interface IDocumentRepositoryManager {
}
