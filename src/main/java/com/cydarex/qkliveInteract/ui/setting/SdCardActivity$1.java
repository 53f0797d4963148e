package com.cydarex.qkliveInteract.ui.setting;

class SdCardActivity$1
{
}
