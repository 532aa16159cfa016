// Stand-in for the host (Minecraft 1.20.1 / Forge): callback state handed to a mixin handler.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Never throws, unlike Mixin's, which rejects non-cancellable injections.
     */
    public void cancel() {
        cancelled = true;
    }
}
