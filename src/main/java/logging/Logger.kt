package logging

typealias Logger = Logger2
