package logger

typealias Logger2 = logging.Logger2
