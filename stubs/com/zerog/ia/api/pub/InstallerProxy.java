/*
 * STAND-IN for the installer's proxy handed to an action at install time: the installer's
 * variables, such as $USER_INSTALL_DIR$. Only what com.valletor.KillSureConnect uses.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

public class InstallerProxy
{
    private final Map<String, String> variables = new HashMap<>();

    /** Sets the variable NAME, read as $NAME$. */
    public void setVariable(String name, String value)
    {
        variables.put(name, value);
    }

    /** The text with every $NAME$ of a known variable replaced by its value. */
    public String substitute(String text)
    {
        for (Map.Entry<String, String> v : variables.entrySet())
            text = text.replace("$" + v.getKey() + "$", v.getValue());
        return text;
    }

    /** The value of the variable named (with or without its $ signs); any other text is itself. */
    public String getValue(String name)
    {
        String key = name.replace("$", "");
        return variables.containsKey(key) ? variables.get(key) : name;
    }
}
