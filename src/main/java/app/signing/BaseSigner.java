package app.signing;

/**
 * The base of the signers: an algorithm's name ("HS256") and its description ("HmacSHA256").
 */
public abstract class BaseSigner {
    private final String name;
    private final String description;

    protected BaseSigner(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
