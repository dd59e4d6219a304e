// Stand-in for Alfresco JLAN's org.alfresco.jlan.server (JLAN is not served), handed on to jfileserver.
// SrvSession is a class of its own (SrvSession.java).
package org.alfresco.jlan.server

typealias NetworkServer = org.filesys.server.NetworkServer
typealias ServerListener = org.filesys.server.ServerListener
