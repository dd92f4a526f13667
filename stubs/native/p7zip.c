/*
 * Stand-in for the native p7zip library (libp7zip.so): not the vendor's code. It serves the JNI
 * methods of com.jalnedex.p7zip.ZipUtils and com.hu.p7zip.ZipUtils and does the real work with the
 * system's 7-Zip command line (`7z`, Debian's p7zip-full).
 *
 * executeCommand(handle, command): the command is a 7z command line as FileCryptoManager builds it
 * ("7z a -t7z \"out\" \"src\" \"-p...\" ...", "7z x \"file\" \"-odir\" \"-p...\" -aou"); its words
 * (double quotes group words and are dropped) are run as `7z` with those arguments, and its exit
 * code is returned (0 ok, 1 warning, 2 fatal error, 7 command line error, 8 not enough memory,
 * 255 stopped by the user), the codes that FileCryptoManager's handler tells apart. -y (assume yes
 * on every query, as there is no one to answer) and -bsp1/-bso0 (progress to standard output, no
 * other messages) are added so that the run cannot wait for input and its progress can be read.
 * queryProgress(handle): the percent that the run under that handle has reached (100 once it has
 * ended, 0 before it starts). executeCommandStop(handle): interrupts the run under that handle, as
 * a user's break would (7z then exits with 255); true when there was a run to stop.
 */
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

struct run {
    int handle;
    pid_t pid;
    int percent;
    struct run *next;
};

static struct run *runs;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The run of a handle, made when missing; called with the lock held. */
static struct run *run_of(int handle) {
    struct run *r;
    for (r = runs; r != NULL; r = r->next) {
        if (r->handle == handle) {
            return r;
        }
    }
    r = calloc(1, sizeof(*r));
    if (r == NULL) {
        return NULL;
    }
    r->handle = handle;
    r->next = runs;
    runs = r;
    return r;
}

static void set_run(int handle, pid_t pid, int percent) {
    pthread_mutex_lock(&lock);
    struct run *r = run_of(handle);
    if (r != NULL) {
        r->pid = pid;
        r->percent = percent;
    }
    pthread_mutex_unlock(&lock);
}

/* Splits a command line into words in place; double quotes group a word and are dropped. */
static int split(char *s, char **words, int max) {
    int n = 0;
    while (*s != '\0' && n < max - 1) {
        while (isspace((unsigned char) *s)) {
            s++;
        }
        if (*s == '\0') {
            break;
        }
        char *out = s;
        words[n++] = s;
        int quoted = 0;
        while (*s != '\0' && (quoted || !isspace((unsigned char) *s))) {
            if (*s == '"') {
                quoted = !quoted;
            } else {
                *out++ = *s;
            }
            s++;
        }
        if (*s != '\0') {
            s++;
        }
        *out = '\0';
    }
    words[n] = NULL;
    return n;
}

/* Reads "NN%" progress figures from the run's standard output until it closes. */
static void follow(int handle, int fd) {
    char buf[512];
    int number = -1;
    ssize_t got;
    while ((got = read(fd, buf, sizeof(buf))) > 0) {
        for (ssize_t i = 0; i < got; i++) {
            char c = buf[i];
            if (c >= '0' && c <= '9') {
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                if (number > 1000) {
                    number = 1000;
                }
            } else {
                if (c == '%' && number >= 0 && number <= 100) {
                    pthread_mutex_lock(&lock);
                    struct run *r = run_of(handle);
                    if (r != NULL) {
                        r->percent = number;
                    }
                    pthread_mutex_unlock(&lock);
                }
                number = -1;
            }
        }
    }
}

static jint execute(JNIEnv *env, jint handle, jstring command) {
    if (command == NULL) {
        return 7;
    }
    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    if (text == NULL) {
        return 8;
    }
    char *line = strdup(text);
    (*env)->ReleaseStringUTFChars(env, command, text);
    if (line == NULL) {
        return 8;
    }
    char *words[256];
    int n = split(line, words, 256 - 4);
    if (n < 2 || strcmp(words[0], "7z") != 0) {
        free(line);
        return 7;
    }
    /* The switches go after the command letter, where 7z reads them as well as at the end. */
    char *argv[256];
    int k = 0;
    argv[k++] = "7z";
    argv[k++] = words[1];
    argv[k++] = "-y";
    argv[k++] = "-bsp1";
    argv[k++] = "-bso0";
    for (int i = 2; i < n; i++) {
        argv[k++] = words[i];
    }
    argv[k] = NULL;

    int out[2];
    if (pipe(out) != 0) {
        free(line);
        return 2;
    }
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_adddup2(&actions, out[1], 1);
    posix_spawn_file_actions_addclose(&actions, out[0]);
    posix_spawn_file_actions_addclose(&actions, out[1]);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", 0, 0);
    pid_t pid;
    int rc = posix_spawnp(&pid, "7z", &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    close(out[1]);
    free(line);
    if (rc != 0) {
        close(out[0]);
        return 2;
    }
    set_run(handle, pid, 0);
    follow(handle, out[0]);
    close(out[0]);
    int status = 0;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
    }
    set_run(handle, 0, 100);
    if (WIFEXITED(status)) {
        return WEXITSTATUS(status);
    }
    return 255;
}

static jint progress(jint handle) {
    pthread_mutex_lock(&lock);
    struct run *r = run_of(handle);
    int percent = r != NULL ? r->percent : 0;
    pthread_mutex_unlock(&lock);
    return percent;
}

static jboolean stop(jint handle) {
    pthread_mutex_lock(&lock);
    struct run *r = run_of(handle);
    pid_t pid = r != NULL ? r->pid : 0;
    pthread_mutex_unlock(&lock);
    if (pid > 0 && kill(pid, SIGINT) == 0) {
        return JNI_TRUE;
    }
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_jalnedex_p7zip_ZipUtils_executeCommand(JNIEnv *env, jclass c, jint handle, jstring command) {
    return execute(env, handle, command);
}

JNIEXPORT jint JNICALL Java_com_jalnedex_p7zip_ZipUtils_queryProgress(JNIEnv *env, jclass c, jint handle) {
    return progress(handle);
}

JNIEXPORT jboolean JNICALL Java_com_jalnedex_p7zip_ZipUtils_executeCommandStop(JNIEnv *env, jclass c, jint handle) {
    return stop(handle);
}

JNIEXPORT jint JNICALL Java_com_hu_p7zip_ZipUtils_executeCommand(JNIEnv *env, jclass c, jint handle, jstring command) {
    return execute(env, handle, command);
}

JNIEXPORT jint JNICALL Java_com_hu_p7zip_ZipUtils_queryProgress(JNIEnv *env, jclass c, jint handle) {
    return progress(handle);
}

JNIEXPORT jboolean JNICALL Java_com_hu_p7zip_ZipUtils_executeCommandStop(JNIEnv *env, jclass c, jint handle) {
    return stop(handle);
}
