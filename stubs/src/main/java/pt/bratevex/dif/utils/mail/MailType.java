// Stand-in for the framework's mail content type.
package pt.bratevex.dif.utils.mail;

public enum MailType {
	HTML
}
