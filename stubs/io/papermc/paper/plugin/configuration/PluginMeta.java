// Stand-in for the Paper API: what plugin.yml says of the plugin.
package io.papermc.paper.plugin.configuration;

@FunctionalInterface
public interface PluginMeta {
    String getVersion();
}
