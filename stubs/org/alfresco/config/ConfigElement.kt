// Stand-in for Alfresco JLAN's config API (org.alfresco.config), which is not served: its successor
// jfileserver reads the same configuration elements from org.springframework.extensions.config.
package org.alfresco.config

typealias ConfigElement = org.springframework.extensions.config.ConfigElement
