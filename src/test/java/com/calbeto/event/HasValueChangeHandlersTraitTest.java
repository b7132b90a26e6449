/*
 * Checks the handler list's firing order and removal: handlers fire in the order they were added,
 * a removed one stops firing, removing it twice does no harm, and a handler may remove itself
 * while an event is being fired without keeping the others in that round from running.
 */
package com.calbeto.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HasValueChangeHandlersTraitTest {
    private final HasValueChangeHandlersTrait<String> trait = new HasValueChangeHandlersTrait<String>();
    /**
     * Each handler appends its name plus the event value, so the joined list shows which handler
     * saw which event, and in what order.
     */
    private final List<String> seen = new ArrayList<String>();

    private HandlerRegistration add(final String name) {
        return trait.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                seen.add(name + event.getValue());
            }
        });
    }

    @Test
    public void firesInOrderAndStopsAfterRemoval() {
        add("a");
        HandlerRegistration b = add("b");
        trait.fireEvent(new ValueChangeEvent<String>("1"));
        b.removeHandler();
        // A second removal of the same registration must neither throw nor remove another handler.
        b.removeHandler();
        trait.fireEvent(new ValueChangeEvent<String>("2"));
        assertEquals("[a1, b1, a2]", seen.toString());
    }

    @Test
    public void handlerMayRemoveItselfWhileFiring() {
        final HandlerRegistration[] self = new HandlerRegistration[1];
        self[0] = trait.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                seen.add("once" + event.getValue());
                self[0].removeHandler();
            }
        });
        add("z");
        trait.fireEvent(new ValueChangeEvent<String>("1"));
        trait.fireEvent(new ValueChangeEvent<String>("2"));
        // The self-removing handler sees only the first event, while the handler added after it
        // still gets both.
        assertEquals("[once1, z1, z2]", seen.toString());
    }
}
