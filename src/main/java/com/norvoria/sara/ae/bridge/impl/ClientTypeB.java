package com.norvoria.sara.ae.bridge.impl;

import com.uc4.communication.requests.CreateSession;

// Exposes the client type setter of CreateSession to set client type "B".
public class ClientTypeB extends CreateSession {
		/**
		 * Sets the client type of this CreateSession request to "B".
		 */
		public void setBondClient(){
			super.setClientType("B");
		}
}
