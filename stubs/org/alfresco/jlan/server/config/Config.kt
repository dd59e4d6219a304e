// Stand-in for Alfresco JLAN's org.alfresco.jlan.server.config (JLAN is not served), handed on to jfileserver.
package org.alfresco.jlan.server.config

typealias CoreServerConfigSection = org.filesys.server.config.CoreServerConfigSection
typealias GlobalConfigSection = org.filesys.server.config.GlobalConfigSection
typealias SecurityConfigSection = org.filesys.server.config.SecurityConfigSection
typealias ServerConfiguration = org.filesys.server.config.ServerConfiguration
