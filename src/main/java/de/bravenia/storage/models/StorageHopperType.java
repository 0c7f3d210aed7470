package de.bravenia.storage.models;

/**
 * The three wireless hopper roles, each with a German display name, a color code and a German
 * description. The overloads taking isDe return the German text when it is true and fixed English
 * strings otherwise. The formatted names put the color code and "§l" bold before the name.
 */
public enum StorageHopperType {
    INPUT("Eingangstrichter", "§b", "Zieht Items ein und leitet sie drahtlos weiter"),
    OUTPUT("Ausgangstrichter", "§a", "Empfängt Filter-Items drahtlos in die Zielkiste"),
    FALLBACK("Restetrichter", "§e", "Empfängt alle Items ohne spezielle Zuordnung");
    
    private final String displayName;
    private final String color;
    private final String description;
    
    StorageHopperType(String displayName, String color, String description) {
        this.displayName = displayName;
        this.color = color;
        this.description = description;
    }
    
    /**
     * Always German. getFormattedName() without an argument also uses this text.
     */
    public String getDisplayName() { return displayName; }
    
    public String getDisplayName(boolean isDe) {
        if(isDe) return displayName;
        // Every constant has a case, so the default is reached only if a constant is added without
        // an English name.
        switch(this) {
            case INPUT: return "Input Hopper";
            case OUTPUT: return "Output Hopper";
            case FALLBACK: return "Fallback Hopper";
            default: return displayName;
        }
    }
    
    public String getColor() { return color; }
    public String getDescription() { return description; }
    
    public String getDescription(boolean isDe) {
        if(isDe) return description;
        switch(this) {
            case INPUT: return "Pulls items in and forwards them wirelessly";
            case OUTPUT: return "Receives filtered items wirelessly into target chest";
            case FALLBACK: return "Receives all items without specific destination";
            default: return description;
        }
    }
    
    public String getFormattedName() { return color + "§l" + displayName; }
    /**
     * Example: INPUT with isDe false gives "§b§lInput Hopper", and with true gives
     * "§b§lEingangstrichter".
     */
    public String getFormattedName(boolean isDe) { return color + "§l" + getDisplayName(isDe); }
}
