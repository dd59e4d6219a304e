// Stand-in for Alfresco JLAN's org.alfresco.jlan.server.auth (JLAN is not served), handed on to jfileserver.
package org.alfresco.jlan.server.auth

typealias UserAccount = org.filesys.server.auth.UserAccount
typealias UserAccountList = org.filesys.server.auth.UserAccountList
