/*
 * libnativeCore: the memory filler behind tools.MemTool.
 * fillMemory(mb) maps and touches mb MB, so that they stay committed until releaseMemory()
 * gives them back; a new fill first gives back the previous one.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <sys/mman.h>

#define MB (1024 * 1024)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *block = NULL;
static size_t blockSize = 0;

/* Returns the MB freed. Called with the lock held. */
static int release(void) {
    int freed = (int) (blockSize / MB);
    if (block != NULL) {
        munmap(block, blockSize);
    }
    block = NULL;
    blockSize = 0;
    return freed;
}

/* Returns the MB now held, or -1 when the memory cannot be had. */
JNIEXPORT jint JNICALL
Java_iflytek_testTech_propertytool_tools_MemTool_fillMemory(JNIEnv *env, jobject thiz, jint mb) {
    jint result = 0;
    pthread_mutex_lock(&lock);
    release();
    if (mb > 0) {
        size_t size = (size_t) mb * MB;
        void *p = mmap(NULL, size, PROT_READ | PROT_WRITE, MAP_PRIVATE | MAP_ANONYMOUS, -1, 0);
        if (p == MAP_FAILED) {
            result = -1;
        } else {
            memset(p, 1, size);
            block = p;
            blockSize = size;
            result = mb;
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL
Java_iflytek_testTech_propertytool_tools_MemTool_releaseMemory(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    jint freed = release();
    pthread_mutex_unlock(&lock);
    return freed;
}
