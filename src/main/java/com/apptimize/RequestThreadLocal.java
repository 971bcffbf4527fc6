/*
 * Gives each thread its own RequestState, created fresh on the first get in that thread, and keeps
 * the RequestScope it was built for.
 */
package com.apptimize;

class RequestThreadLocal extends ThreadLocal<RequestState> {

    final RequestScope scope;

    RequestThreadLocal(RequestScope scope) {
        this.scope = scope;
    }
    
    @Override
    public RequestState initialValue() {
        return new RequestState();
    }

}
