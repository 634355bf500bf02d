// Stand-in for the framework's document response of an @OnDocument handler.
package pt.bratevex.dif.presentation.documents;

public interface IDocumentResponse {

	String getMimeType();

	String getFileName();

	byte[] getContent() throws Exception;
}
