// Stand-in for MediaPipe Tasks Vision's RunningMode (not served): one image at a time.
package com.google.mediapipe.tasks.vision.core

enum class RunningMode { IMAGE }
