package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a role creation to.
 */
public class CreateRoleService {
    public interface CreateRoleListener {
        void onSuccess();

        void onFail(String msg);
    }
}
