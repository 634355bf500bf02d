// Stand-in for the framework's document response of given bytes: a file name, a content type and the data.
package pt.bratevex.dif.presentation.documents;

public class DocumentResponseGenericImpl implements IDocumentResponse {

	private final String fileName;

	private final String mimeType;

	private byte[] data;

	public DocumentResponseGenericImpl(String fileName, String mimeType) {
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public byte[] getContent() {
		return data;
	}
}
