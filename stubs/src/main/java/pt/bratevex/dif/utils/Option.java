// Stand-in for the framework's option of a list: a key and its label.
package pt.bratevex.dif.utils;

public class Option<T> {

	private final T id;

	private final String value;

	public Option(T id, String value) {
		this.id = id;
		this.value = value;
	}

	public T getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	/** A text and an image shown with the option (the page's view reads them; set only by the stages). */
	private String description, imagePath;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getDescription() {
		return description;
	}

	public String getImagePath() {
		return imagePath;
	}
}
