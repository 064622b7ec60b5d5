package com.solrelin.tpcontrol

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.solrelin.tpcontrol.data.PrefsKeys
import org.junit.Assert.assertEquals
import org.junit.Test

class ShellTest : AppTest() {
    @Test
    fun welcomeShowsOnceAndSkipStoresIt() {
        launch(welcomed = false)
        waitText("Empezar")
        compose.onNodeWithText("Omitir").performClick()
        waitText("Dirección IP")
        waitFor { stored(PrefsKeys.welcomed) == true }
        assertEquals(true, stored(PrefsKeys.permissionsTutorial))
        restart()
        waitText("Dirección IP")
        compose.onNodeWithText("Empezar").assertDoesNotExist()
    }
}
