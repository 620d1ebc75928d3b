// Stand-in for Zoho SalesIQ's ChatComponent (Mobilisten is not served by Maven Central): the parts
// of the chat window that can be shown or hidden.
package com.zoho.commons;

public enum ChatComponent {
    operatorImage, rating, feedback
}
