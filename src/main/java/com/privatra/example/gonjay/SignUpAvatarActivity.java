/*
 * Declares an empty public class in this package with no members.
 */
package com.privatra.example.gonjay;

public class SignUpAvatarActivity {
}
