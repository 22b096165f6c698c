/*
 * Stand-in for the support-chat SDK's callback: a(...) on success, b(...) on failure.
 */
package io.norrozo.callbacks;

public interface KmCallback {
    void a(Object message);

    void b(Object error);
}
