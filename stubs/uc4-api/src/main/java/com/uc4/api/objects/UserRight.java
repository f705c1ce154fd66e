// Stands in for the AE API, which cannot be had here: a right of a user on objects of a type.
package com.uc4.api.objects;

/** A right names an object type, a name filter and the granted access letters (RWXDCSPML). */
public class UserRight {
	/** The object types a right can apply to. */
	public enum Type {
		CALE, CALL, CITC, CLNT, CONN, CPIT, DASH, DOCU, EVNT, FILTER, FOLD, HOST, HOSTG, HSTA, JOBF, JOBG, JOBI, JOBP,
		JOBQ, JOBS, JSCH, LOGIN, PRPT, QUEUE, SCRI, SERV, STORE, SYNC, TZ, USER, USRG, VARA, XSL
	}
}
