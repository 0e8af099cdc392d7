// Stand-in for PermissionsDispatcher (permissions.dispatcher), not the real library:
// the request handed to a rationale callback; proceed() asks for the permissions again, cancel() gives up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
