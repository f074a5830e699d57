// Stand-in for the Paper API: a lifecycle event that hands out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public record ReloadableRegistrarEvent<R>(R registrar) {
}
