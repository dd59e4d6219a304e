package logger

typealias Logger = logging.Logger2
