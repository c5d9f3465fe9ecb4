/*
 * Holds one field's byte type code and its key, text, hint, extra and label strings.
 */
package unnamed;

final class FieldSet
{
        byte type = 0;
        String key = null;
        String text = null;
        String hint = null;
        String extra = null;
        String label = null;

        FieldSet(Owner t)
        { 
        }
}
