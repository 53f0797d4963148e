package com.cydarex.qkliveInteract.ui.common;
