// Stand-in for Alfresco JLAN's org.alfresco.jlan.server.core (JLAN is not served), handed on to jfileserver.
package org.alfresco.jlan.server.core

typealias DeviceContext = org.filesys.server.core.DeviceContext
