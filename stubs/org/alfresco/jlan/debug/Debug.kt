// Stand-in for Alfresco JLAN's org.alfresco.jlan.debug (JLAN is not served), handed on to jfileserver.
package org.alfresco.jlan.debug

typealias DebugConfigSection = org.filesys.debug.DebugConfigSection
typealias DebugInterface = org.filesys.debug.DebugInterface
