/*
 * Builds a tree of named elements: each node gathers its text piece by piece through addText and
 * its children through add. The finished tree is then read by name through child, children and
 * get.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One element of a SOAP reply: its name, its text and its child elements.
 */
public class SoapData {

    private final String name;
    /**
     * Starts empty rather than null, so addText can append at once and get can trim without a null
     * check.
     */
    private String text = "";
    private final ArrayList<SoapData> children = new ArrayList<>();

    public SoapData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void addText(String more) {
        // Text can arrive in several pieces, so each piece is appended rather than replacing what
        // came before.
        text += more;
    }

    void add(SoapData child) {
        children.add(child);
    }

    /**
     * @return the first child element of that name, or null
     */
    public SoapData child(String childName) {
        // Returns the first match in the order the children were added; later children of the same
        // name are reached only through children(name).
        for (SoapData c : children)
            if (c.name.equals(childName))
                return c;
        return null;
    }

    /**
     * @return all child elements of that name (all children for null)
     */
    public ArrayList<SoapData> children(String childName) {
        ArrayList<SoapData> list = new ArrayList<>();
        for (SoapData c : children)
            if (childName == null || c.name.equals(childName))
                list.add(c);
        return list;
    }

    /**
     * @return the trimmed text of the first child of that name, or null
     */
    public String get(String childName) {
        SoapData c = child(childName);
        // A missing child and a child without text differ: the first gives null, the second a
        // trimmed, possibly empty string.
        return c == null ? null : c.text.trim();
    }
}
