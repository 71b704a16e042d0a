package ru.calbelia.flowers.repository.model;

import java.util.List;

/**
 * One table of the bundled data: its name, column names and rows.
 */
public class AutoCard {
    private String name;
    private String[] keys;
    private List<String[]> values;

    public String getName() {
        return name;
    }

    /**
     * Column names in backquotes, since some of them, such as order, are SQL words.
     */
    public String[] enclosedKeys() {
        // Example: keys id and order give `id` and `order`.
        String[] enclosed = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            enclosed[i] = "`" + keys[i] + "`";
        }
        return enclosed;
    }

    public List<String[]> getValues() {
        return values;
    }
}
