package log

typealias Logger2 = logging.Logger2
