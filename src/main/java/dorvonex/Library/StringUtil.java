package dorvonex.Library;

/**
 * String helpers. compareToIgnoreCase accepts null: null equals null and sorts first.
 */
public class StringUtil
{
    /**
     * Returns a negative number when a sorts before b. A null a with a non-null b gives -1.
     */
    public static int compareToIgnoreCase(String a, String b)
    {
        if (a == null)
            return (b == null) ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareToIgnoreCase(b);
    }
}
