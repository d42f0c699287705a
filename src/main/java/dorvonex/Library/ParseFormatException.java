package dorvonex.Library;

/**
 * Thrown by StringParser for a malformed format string, never for text that does not match.
 */
public class ParseFormatException extends RuntimeException
{
    /**
     * Unchecked, so callers of parseStr need not catch it.
     */
    public ParseFormatException()
    {
    }

    public ParseFormatException(String szMsg)
    {
        super(szMsg);
    }
}
