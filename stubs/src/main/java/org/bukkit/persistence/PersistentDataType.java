// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.persistence;

/** P is the stored type, C the type the caller sees. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<String, String>() {
        @Override
        public Class<String> getComplexType() { return String.class; }
    };

    Class<C> getComplexType();
}
