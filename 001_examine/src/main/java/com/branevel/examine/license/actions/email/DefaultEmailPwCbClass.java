package com.branevel.examine.license.actions.email;

public class DefaultEmailPwCbClass {
}
