// Stand-in for the automation engine, which cannot be had here: its answers to the system requests.
package com.norvoria.standin.ae;

import java.util.Map;

class SystemRequests {
    static void register(Map<String, AeStandIn.Handler> handlers) {
    }
}
