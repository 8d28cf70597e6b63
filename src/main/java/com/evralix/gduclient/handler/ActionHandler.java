/*
 * Declares four callbacks named for an action's start, response (with a success code and payload),
 * raw data and end; ActionAdapter gives each an empty body so a caller overrides only the ones it
 * needs.
 */
package com.evralix.gduclient.handler;

import java.io.Serializable;

public interface ActionHandler {
    void doActionStart();
    void doActionResponse(int succeedCode, Serializable serializable);
    void doActionRawData(Serializable serializable);
    void doActionEnd();

    /**
     * 空实现，按需覆盖
     */
    class ActionAdapter implements ActionHandler {

        @Override
        public void doActionStart() {
        }

        @Override
        public void doActionResponse(int succeedcode, Serializable serializable) {
        }

        @Override
        public void doActionRawData(Serializable serializable) {
        }

        @Override
        public void doActionEnd() {
        }
    }
}
